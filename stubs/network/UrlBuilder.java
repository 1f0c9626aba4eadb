// Stand-in for network.UrlBuilder of the proximity/pickup SDK behind com.ralrelix, which no Maven Central package serves.
// Builds the SDK's server URLs.
package network;

public interface UrlBuilder {
}
