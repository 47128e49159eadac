/*
 * Checks under Robolectric that a runtime wired with a fixed entry, a Context-derived entry and
 * the user-agent publisher reports both entries. The Context extractor must not run until the
 * publisher is first asked. The other tests pin the detected Kotlin version, and SemanticVersion's
 * range checks, ordering, equality, hash and text form.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import version.SemanticVersion;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionsTest {

  @Test
  public void theRuntimePublishesEveryRegisteredLibraryVersion() {
    Context context = RuntimeEnvironment.getApplication();
    AtomicInteger extractions = new AtomicInteger();
    // Runnable::run runs any executor work on the calling thread. The Context is registered as a
    // plain value so the fromContext entry's required dependency resolves.
    ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
        Component.of(context, Context.class),
        LibraryVersionComponent.create("fixed-lib", "1.0"),
        LibraryVersionComponent.fromContext("ctx-lib",
            c -> extractions.incrementAndGet() + "-" + c.getPackageName()),
        DefaultUserAgentPublisher.component());
    // Building the runtime has not yet asked for any LibraryVersion, so the counter is still 0.
    assertEquals(0, extractions.get());

    String versions = runtime.get(UserAgentPublisher.class).getUserAgent();
    // The entries are compared as sets because their order in the string is not fixed. The -1
    // limit keeps trailing empty pieces, so a stray extra space would make the sets differ. The
    // "1-" prefix is the counter's value at the first extraction.
    assertEquals(new HashSet<>(Arrays.asList("fixed-lib/1.0", "ctx-lib/1-com.peldavan.quickapp")),
        new HashSet<>(Arrays.asList(versions.split(" ", -1))));
    // The whole lookup ran the extractor exactly once.
    assertEquals(1, extractions.get());
  }

  @Test
  public void theKotlinVersionIsDetected() {
    assertEquals("1.3.72", KotlinDetector.detectVersion());
  }

  @Test
  public void semanticVersionsCheckTheirRangeOrderAndEquality() {
    // Each triple has one part outside 0..255: 256 as the major part, -1 as the minor part and 256
    // as the patch.
    for (int[] parts : new int[][] {{256, 0, 0}, {0, -1, 0}, {0, 0, 256}}) {
      try {
        new SemanticVersion(parts[0], parts[1], parts[2]);
        fail();
      } catch (IllegalArgumentException expected) {
        assertTrue(expected.getMessage().endsWith(parts[0] + "." + parts[1] + "." + parts[2]));
      }
    }
    SemanticVersion current = new SemanticVersion(1, 3, 72);
    assertTrue(current.compareTo(new SemanticVersion(1, 4, 0)) < 0);
    assertTrue(current.compareTo(new SemanticVersion(1, 3, 71)) > 0);
    // The major part outranks the lower parts, so 2.0.0 is above even 1.255.255.
    assertTrue(new SemanticVersion(2, 0, 0).compareTo(new SemanticVersion(1, 255, 255)) > 0);
    assertEquals(SemanticVersion.CURRENT, current);
    assertEquals(SemanticVersion.CURRENT.hashCode(), current.hashCode());
    assertNotEquals(current, new SemanticVersion(1, 3, 73));
    assertNotEquals(current, "1.3.72");
    assertEquals("255.0.9", new SemanticVersion(255, 0, 9).toString());
  }
}
