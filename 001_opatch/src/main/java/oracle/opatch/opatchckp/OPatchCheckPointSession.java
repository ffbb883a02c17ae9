/*
 * Loads a checkpoint file when it exists and keeps its entries in order in memory. It rewrites the
 * whole file after each add or clear, so the file always matches the list.
 */
package oracle.opatch.opatchckp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The checkpoints of a session in the order they were added, kept in a file that is written on
 * every change: one line each, "state<TAB>description<TAB>name".
 */
public class OPatchCheckPointSession
{
  private final File                        file;

  private final List<OPatchCheckPoint> checkPoints = new ArrayList<OPatchCheckPoint>();

  OPatchCheckPointSession(File file)
  {
    this.file = file;
    try {
      if (file.exists()) {
        for (String line : Files.readAllLines(file.toPath())) {
          // The split is limited to three parts, so a name may itself contain tabs. A line with
          // fewer than three parts, or with an unknown state, throws.
          String[] parts = line.split("\t", 3);
          checkPoints.add(new OPatchCheckPoint(parts[2],
              OPatchCheckPoint.StateStatus.valueOf(parts[0]), parts[1]));
        }
      }
    } catch (IOException e) {
      throw new RuntimeException("Cannot read the checkpoints in \"" + file + "\".", e);
    }
  }

  public List<OPatchCheckPoint> getAllCheckPoints()
  {
    // This is the live list; changes made through it are not written to the file.
    return checkPoints;
  }

  /**
   * The last checkpoint whose name never succeeded, or null when every name succeeded.
   */
  public OPatchCheckPoint getLastUnsuccessCheckPoint()
  {
    // With A START, A SUCCESS, B START, B FAIL, C START, the succeeded set is {A} and the result
    // is C START. A later FAIL of A would not count, because A already succeeded.
    HashSet<String> succeeded = new HashSet<String>();
    for (OPatchCheckPoint ckp : checkPoints) {
      if (ckp.getCheckPointState() == OPatchCheckPoint.StateStatus.SUCCESS) {
        succeeded.add(ckp.getCheckPointName());
      }
    }
    OPatchCheckPoint last = null;
    for (OPatchCheckPoint ckp : checkPoints) {
      if (!succeeded.contains(ckp.getCheckPointName())) {
        last = ckp;
      }
    }
    return last;
  }

  public void clearAllCheckpoints()
  {
    checkPoints.clear();
    save();
  }

  void add(OPatchCheckPoint ckp)
  {
    checkPoints.add(ckp);
    save();
  }

  private void save()
  {
    StringBuilder text = new StringBuilder();
    for (OPatchCheckPoint ckp : checkPoints) {
      text.append(ckp.getCheckPointState()).append('\t').append(ckp.getCheckPointDesc())
          .append('\t').append(ckp.getCheckPointName()).append('\n');
    }
    try {
      // Creates the directory on the first write.
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), text.toString().getBytes());
    } catch (IOException e) {
      throw new RuntimeException("Cannot write the checkpoints to \"" + file + "\".", e);
    }
  }
}
