// A small stand-in for appcompat's ActionBarActivity, which Maven Central does not serve (appcompat-v7 28 dropped it), with the members this app calls.
package android.support.v7.app;

/**
 * @deprecated use {@link AppCompatActivity}.
 */
@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
