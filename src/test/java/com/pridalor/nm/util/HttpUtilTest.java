package com.pridalor.nm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connect retry counting that SendMessageTask's send loop rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Before
	public void limits() {
		Globals.maxConnectTotalRetryCnt = 3;
		Globals.connectRetryWaitSec = 60;
		HttpUtil.init();
	}

	@Test
	public void retriesUpToTheScreensTotalThenFails() {
		HttpUtil first = new HttpUtil();
		for (int i = 0; i < 2; i++) {
			assertTrue(first.shouldRetryConnect(1));
			first.handleConnectIssue(1);
		}
		HttpUtil second = new HttpUtil();
		assertTrue(second.shouldRetryConnect(2));
		second.handleConnectIssue(2);
		assertFalse("the count is shared by the screen's messages", second.shouldRetryConnect(2));
		assertEquals(Types.SuccessStatus.FAIL, second.sucessStatus);
		HttpUtil.init();
		assertTrue(new HttpUtil().shouldRetryConnect(1));
	}

	@Test
	public void cancelEndsTheWaitAndTheRetries() throws Exception {
		HttpUtil http = new HttpUtil();
		http.waitForConnectRetry();
		HttpUtil.pendingCancel = true;
		try {
			http.waitForConnectRetry();
			fail("no wait after Cancel");
		} catch (IOException expected) {
		}
		assertFalse(http.shouldRetryConnect(1));
		assertEquals(Types.SuccessStatus.FAIL, http.sucessStatus);
		HttpUtil.init();
		assertFalse(HttpUtil.pendingCancel);
	}
}
