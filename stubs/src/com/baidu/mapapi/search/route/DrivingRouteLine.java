/*
 * Stand-in for the Baidu Map SDK's DrivingRouteLine: a driving route from the
 * starting node to the terminal node.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;

	DrivingRouteLine(RouteNode starting, RouteNode terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}
}
