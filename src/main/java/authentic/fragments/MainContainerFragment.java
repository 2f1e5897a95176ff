/*
 * Keeps one child page in the container R.id.mainContainerId and swaps it between
 * IntroductionFragment and AuthenticationFragment through the child fragment manager. onCreateView
 * installs the first IntroductionFragment. showAuthenticationFragment and showIntroductionFragment
 * replace the current page only when it is the other type, and each swap is pushed onto the back
 * stack. The query and progress-bar methods look up the same container, so they act only while an
 * AuthenticationFragment is the current child.
 */
package authentic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.ralvitec.authentic.R;

/**
 * Hosts the introduction and authentication fragments in a child container.
 */
public class MainContainerFragment extends androidx.fragment.app.Fragment {


    public void showAuthenticationFragment(){
        Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment()  ");
        // Because commit is asynchronous, this lookup can return null until onCreateView's first
        // transaction has run; in that case the method does nothing.
        androidx.fragment.app.Fragment f = getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        if (f!=null) {
            Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment() not null  ");
            // The switch happens only from the introduction, so calling this again while
            // authentication is shown adds no second page or back stack entry.
            if (f instanceof IntroductionFragment) {
                Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment() instance of authenticate fragment ");
                 FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                 // The tag "AUTHEN" is not read by this class, since every lookup here goes by
                 // container id.
                 fragmentTransaction.replace(R.id.mainContainerId, new AuthenticationFragment(), "AUTHEN");
                 // Each swap adds one back stack entry, so a back press returns to the page that
                 // was replaced.
                 fragmentTransaction.addToBackStack(null);
                 fragmentTransaction.commit();
            }
        }
    }

    public void showIntroductionFragment(){
        Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment()  ");
        androidx.fragment.app.Fragment f = getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        if (f!=null) {
            Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment() not null  ");
            // This mirrors showAuthenticationFragment: the switch back happens only while
            // authentication is the current page.
            if (f instanceof AuthenticationFragment) {
                Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment() instance of authenticate fragment ");
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.mainContainerId, new IntroductionFragment(), "INTRO");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }

        }
    }

    /**
     * The result is false both when the container is empty and when the introduction is shown.
     */
    public boolean isAuthenticationFragmentShown() {
        androidx.fragment.app.Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            return true;
        }
        return false;
    }

    public  void showProgressBar() {
        androidx.fragment.app.Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            AuthenticationFragment authFragment = (AuthenticationFragment) fragment;
            // progressBar is assigned in AuthenticationFragment.onCreateView, so this relies on
            // that fragment's view having been created.
            authFragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public  void hideProgressBar() {
        androidx.fragment.app.Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            AuthenticationFragment authFragment = (AuthenticationFragment) fragment;
            // INVISIBLE keeps the bar's space in the layout, unlike GONE, so the page does not
            // shift when it hides.
            authFragment.progressBar.setVisibility(View.INVISIBLE);
        }
    }


    public MainContainerFragment() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments are read but not kept.
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot =  inflater.inflate(R.layout.fragment_main2, container, false);

        // The first view gets an IntroductionFragment under the tag "setting_fragment"; a
        // recreated view keeps the page the child fragment manager restored.
        if (getChildFragmentManager().findFragmentById(R.id.mainContainerId) != null)
            return viewRoot;
        IntroductionFragment introductionFragment = new IntroductionFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // The tag "setting_fragment" differs from the "INTRO" tag in showIntroductionFragment,
        // which does not matter here because lookups use the container id.
        fragmentTransaction.replace(R.id.mainContainerId, introductionFragment,
                "setting_fragment");

        fragmentTransaction.addToBackStack(null);
        // Until this transaction runs on the main thread, the show and progress methods find no
        // child and return without effect.
        fragmentTransaction.commit();
        return viewRoot;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
