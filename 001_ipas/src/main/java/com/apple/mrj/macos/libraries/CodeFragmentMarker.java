/*
 * Empty marker interface with no members; it only tags a type.
 */
package com.apple.mrj.macos.libraries;

public interface CodeFragmentMarker {
}
