/*
 * Stand-in for xUtils 2's @OnClick: the method, of the form
 * public void name(View v), becomes the click listener of the views with
 * these ids when ViewUtils.inject(...) runs.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
