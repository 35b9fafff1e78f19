/*
 * Gives the app's screens a shared onCreate and a shared Up handler. Subclasses answer the
 * abstract questions. onCreate installs the layout through setContentView() first. Then, if the
 * toolbar is enabled and the layout has R.id.toolbar, it makes that toolbar the action bar and
 * shows the Up arrow when isParentReachable() is true. Pressing Up finds the parent through
 * ParentNavigation, restarts it with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.valnenia.Wallpaperhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens. A screen supplies its layout through {@link #setContentView()}, which
 * runs inside onCreate, so the screen's own onCreate can look up its views right after super.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled()) {
			Toolbar toolbar = findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				// getSupportActionBar() is not null here, because setSupportActionBar has just
				// installed the toolbar as the action bar.
				getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
			}
		}
	}

	protected void setToolbarTitle(int titleRes) {
		setTitle(titleRes);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parentClass = ParentNavigation.getParentClass(this);
			if (parentClass != null) {
				Intent intent = new Intent(this, parentClass);
				// CLEAR_TOP closes the screens above an existing parent instance in the task, so
				// Up does not stack a second copy of the parent.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityStarter.start(this, intent);
				finish();
				return true;
			}
		}
		// Any other item, or Up when no parent class resolves, goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The parent of a screen is the first class in its getParentClassNamesArray() that exists and
	 * is not the screen itself.
	 */
	public static class ParentNavigation {

		public boolean isReachable(AndromoActivity activity, String style) {
			return getParentClass(activity) != null;
		}

		static Class<?> getParentClass(AndromoActivity activity) {
			for (String className : activity.getParentClassNamesArray()) {
				// Skipping this screen's own class name keeps Up from reopening the same screen
				// when the array lists it.
				if (!className.equals(activity.getClass().getName())) {
					try {
						return Class.forName(className);
					} catch (ClassNotFoundException e) {
						// Not part of this build
					}
				}
			}
			// Null when every listed name is this screen or fails to load; Up then falls through
			// to the default handling.
			return null;
		}
	}
}
