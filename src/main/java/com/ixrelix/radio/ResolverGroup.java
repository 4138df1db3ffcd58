package com.ixrelix.radio;

public class ResolverGroup {
	// SKELETON (issue 7)
}
