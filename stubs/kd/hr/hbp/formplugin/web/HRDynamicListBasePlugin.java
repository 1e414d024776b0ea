/* Stand-in for the host platform: the base of plug-ins of dynamic forms that hold a list. */
package kd.hr.hbp.formplugin.web;

public class HRDynamicListBasePlugin extends HRDynamicFormBasePlugin {
}
