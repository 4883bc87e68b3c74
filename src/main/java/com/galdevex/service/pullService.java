package com.galdevex.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送核心服务，交给 PushManager.initialize
 */
public class pullService extends PushService {

}
