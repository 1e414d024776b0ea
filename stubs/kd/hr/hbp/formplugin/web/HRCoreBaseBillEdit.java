/* Stand-in for the host platform: the base of bill plug-ins. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
