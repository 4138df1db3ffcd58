package com.ixrelix.radio;

/**
 * The group (list) that a ResolvedWeight entry belongs to; the entry only keeps a reference to it.
 */
public class ResolverGroup {
}
