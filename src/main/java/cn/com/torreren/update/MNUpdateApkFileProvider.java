/*
 * Empty FileProvider subclass, giving a distinct provider class to register for file sharing.
 */
package cn.com.torreren.update;

import android.support.v4.content.FileProvider;

public class MNUpdateApkFileProvider extends FileProvider {
}
