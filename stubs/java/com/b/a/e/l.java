package com.b.a.e;

/**
 * Stand-in for the image library's shrunk request manager tree node; n hands out one instance and
 * nothing calls a member of it.
 */
public interface l {
}
