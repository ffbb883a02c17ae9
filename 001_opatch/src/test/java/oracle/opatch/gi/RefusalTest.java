/*
 * Apply must refuse a directory without bundle.xml, a missing -oh and an -oh with no value, each
 * with exit code 1 and nothing installed. -help must exit 0 with the usage text.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RefusalTest extends StartFixture
{
  @Test
  public void refusesBadArgumentsAndPrintsHelp() throws Exception
  {
    makeHomes("");
    // The grid home is given as the patch directory because it has no bundle.xml.
    assertEquals(1, run("apply", GRID, "-oh", HOMES));
    assertTrue(out.contains("The patch directory is missing or has no bundle.xml: " + GRID));
    assertEquals(1, run("apply", PATCH));
    assertTrue(out.contains("The homes to patch are missing: give them with -oh."));
    assertEquals(1, run("apply", PATCH, "-oh"));
    assertTrue(out.contains("The option -oh needs a value."));
    assertEquals("", read(GRID + "/patches"));

    assertEquals(0, run("-help"));
    assertTrue(out.startsWith("Usage:\n  opatchauto apply    <patch-dir> -oh <home>"));
  }
}
