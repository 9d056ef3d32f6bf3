package zenverex.wavepatt;

import static org.junit.Assert.*;

import org.junit.Test;

import zenverex.wf.segment.SegmentSine;

public class FileJobsTest extends AppTestBase {
	@Test
	public void addSine() {
		click(app.actAddSine);
		assertEquals(1, we.getAll().length);
		assertTrue(we.getAll()[0] instanceof SegmentSine);
	}
}
