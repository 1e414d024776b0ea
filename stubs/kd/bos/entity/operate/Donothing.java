/* Stand-in for the host platform: an operation with no host part; the plug-ins do all its work. */
package kd.bos.entity.operate;

import kd.bos.form.operate.EntityOperate;

public class Donothing extends EntityOperate {
}
