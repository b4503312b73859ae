// Stand-in for the Umeng update SDK's class of the same name: an available update (version,
// size in bytes, change log, and the address of its apk in path).
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String target_size;
	public String updateLog;
	public String path;
}
