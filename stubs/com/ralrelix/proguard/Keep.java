// Stand-in for com.ralrelix.proguard.Keep of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Marks classes that shrinking must keep.
package com.ralrelix.proguard;

public interface Keep {
}
