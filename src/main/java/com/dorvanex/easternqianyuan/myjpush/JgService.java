/*
 * Extends the JPush JCommonService without overriding anything, keeping all inherited behavior.
 */
package com.dorvanex.easternqianyuan.myjpush;

import cn.jpush.android.service.JCommonService;

public class JgService extends JCommonService {
}
