/*
 * Fixed endpoints: the overlay loads URL, and WALL_URL is the wall path under URL.
 */
package com.us.fmf;

/**
 * preserves global constant values
 *
 */

public class Global {
	public static final String HEADER_URL = "https://ad-static.example/img/close_btn.png";
	public static final String URL = "http://ad-server.example/";
	public static final String WALL_URL = URL + "index.php/wall";
}
