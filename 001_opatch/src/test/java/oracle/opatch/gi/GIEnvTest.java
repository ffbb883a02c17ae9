/*
 * Feeds argument arrays to GIEnv.processArguments and reads back the root,
 * configuration-validation and help flags. Each call recomputes the flags from its own arguments.
 */
package oracle.opatch.gi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.opatch.OPatchEnv;

import org.junit.Test;

public class GIEnvTest
{
  @Test
  public void argumentsSetRootConfigurationAndHelp()
  {
    // Outside opatchauto nothing is set.
    GIEnv.processArguments(new String[] { "apply" });
    assertFalse(GIEnv.isNeedsRoot() || GIEnv.isConfigValidation());

    // The flags are only set once OPatchEnv marks the run as opatchauto. This is static state, so
    // it stays for the rest of the JVM.
    OPatchEnv.setOPatchauto(true);
    GIEnv.processArguments(new String[] { "lspatches" });
    assertTrue(GIEnv.isConfigValidation());
    assertFalse(GIEnv.isNeedsRoot());

    // -GENERATESTEPS makes apply need no root, while resume does.
    GIEnv.processArguments(new String[] { "apply", "-GENERATESTEPS" });
    assertFalse(GIEnv.isNeedsRoot());
    GIEnv.processArguments(new String[] { "resume" });
    assertTrue(GIEnv.isNeedsRoot());
    assertFalse(GIEnv.isHelp());

    // Only lower-case -h sets help: -Help leaves it false. A rollback with -h needs no root.
    GIEnv.processArguments(new String[] { "-Help" });
    assertFalse(GIEnv.isHelp());
    GIEnv.processArguments(new String[] { "rollback", "-h" });
    assertTrue(GIEnv.isHelp());
    assertFalse(GIEnv.isNeedsRoot());
  }
}
