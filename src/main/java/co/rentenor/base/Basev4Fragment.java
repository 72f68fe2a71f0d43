package co.rentenor.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment, the fragment counterpart of {@link Basev4Activity}. context is the host activity
 * from onAttach on; subclasses keep the view they inflate in fragmentView.
 */
public abstract class Basev4Fragment extends Fragment {
	protected Context context;
	protected View fragmentView;

	@Override
	public void onAttach(Context context) {
		// Set first: super.onAttach(Context) runs the subclasses' onAttach(Activity).
		this.context = context;
		super.onAttach(context);
	}
}
