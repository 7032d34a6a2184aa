/*
 * Instrumentation test case: setUp fixes first at 2 and second at 3 before each test, so the sum
 * assertion expects 5, and the setup check only adds a log line.
 */
import android.test.AndroidTestCase;
import android.util.Log;

public class MathTest extends AndroidTestCase {
	
	static final String LOG_TAG = "MathTest";

	protected int first;
	protected int second;

    public void setUp() {
        first = 2;
        second = 3;
    }

    public void testBookSubject() {
		Log.d(LOG_TAG, "BooksApi");
		assertTrue("MathTest1", (first + second == 5));
    }
	
	@Override
	public void testAndroidTestCaseSetupProperly() {
	    super.testAndroidTestCaseSetupProperly();
	    Log.d(LOG_TAG, "testAndroidTestCaseSetupProperly");
	}

}
