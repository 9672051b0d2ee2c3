/*
 * Empty abstract subclass that adds no members to the AndroidX Fragment.
 */
package app.model;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
