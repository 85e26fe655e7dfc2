/*
 * Checks that connect issues counted by handleConnectIssue add up across HttpUtil instances until
 * Globals.maxConnectTotalRetryCnt is reached, after which shouldRetryConnect refuses and the
 * status turns FAIL, and that HttpUtil.init starts the count over.
 */
package com.pridalor.nm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connect retry counting that SendMessageTask's send loop rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void retriesUpToTheScreensTotalThenFails() {
		Globals.maxConnectTotalRetryCnt = 3;
		HttpUtil.init();
		HttpUtil first = new HttpUtil();
		for (int i = 0; i < 2; i++) {
			assertTrue(first.shouldRetryConnect(1));
			first.handleConnectIssue(1);
		}
		HttpUtil second = new HttpUtil();
		assertTrue(second.shouldRetryConnect(2));
		second.handleConnectIssue(2);
		// Two issues on the first instance plus one here make three, the limit set above.
		assertFalse("the count is shared by the screen's messages", second.shouldRetryConnect(2));
		assertEquals(Types.SuccessStatus.FAIL, second.sucessStatus);
		// Without this reset the next check would still refuse.
		HttpUtil.init();
		assertTrue(new HttpUtil().shouldRetryConnect(1));
	}
}
