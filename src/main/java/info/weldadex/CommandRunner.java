/*
 * Runs an external command in the given working directory and returns everything it wrote to
 * stdout and stderr as one string. The method is synchronized, so calls on one instance run one at
 * a time.
 */
package info.weldadex;

import java.io.File;
import java.io.InputStream;

public final class CommandRunner {
  public final synchronized String runCommand(final String cmd[], final String dir) {
    String line = "";
    String result = "";

    try {
      
      ProcessBuilder pb = new ProcessBuilder(cmd);
      InputStream in = null;
      // When dir is null no process is started, the stream stays null and the empty result is
      // returned.
      if (dir != null) {
        pb.directory(new File(dir));
        pb.redirectErrorStream(true);
        Process process = pb.start();
  
        in = process.getInputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
          line = new String(buffer, 0, count);
          result = result + line;
        }
      }

      if (in != null) {
        in.close();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
