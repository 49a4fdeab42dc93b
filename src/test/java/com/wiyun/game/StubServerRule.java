package com.wiyun.game;

import org.junit.rules.ExternalResource;

import stub.OnlineService;

/**
 * Starts the online-service stand-in (stubs/) on a free loopback port for one test and points the
 * SDK's server setting (system property wiyun.server) at it; stops it afterwards.
 */
public class StubServerRule extends ExternalResource {
	public OnlineService service;

	@Override
	protected void before() throws Throwable {
		service = OnlineService.start();
		System.setProperty("wiyun.server", service.url());
		ApiClient.sessionKey = null;
	}

	@Override
	protected void after() {
		service.stop();
		System.clearProperty("wiyun.server");
		ApiClient.sessionKey = null;
	}
}
