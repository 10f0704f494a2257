// Stand-in for the platform's Versioned: an object carrying version info.
package wt.vc;

public interface Versioned {
   VersionInfo getVersionInfo();
}
