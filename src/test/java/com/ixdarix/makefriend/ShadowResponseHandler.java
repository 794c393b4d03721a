package com.ixdarix.makefriend;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * loopj 1.4.4 holds an answer handler only weakly once its request is done, so a garbage
 * collection before the paused main looper runs would drop the answer, where a device's looper
 * runs at once. The tests keep every handler that sends an answer.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowResponseHandler {
	static final List<Object> held = Collections.synchronizedList(new ArrayList<Object>());

	@RealObject
	AsyncHttpResponseHandler real;

	@Implementation
	protected boolean getUseSynchronousMode() {
		held.add(real);
		return ReflectionHelpers.getField(real, "useSynchronousMode");
	}
}
