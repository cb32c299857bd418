package com.b.a.e;

/**
 * Stand-in for the image library's request manager tree node; SupportRequestManagerFragment
 * hands out one instance and nothing calls a member of it.
 */
public interface RequestManagerTreeNode {
}
