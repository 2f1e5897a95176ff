package authentic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.j.a.o;

import com.ralvitec.authentic.R;

/**
 * Hosts the introduction and authentication fragments in a child container.
 */
public class MainContainerFragment extends b.j.a.d_2 {


    public void showAuthenticationFragment(){
        Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment()  ");
        // The lookup goes by container id, not by the tags given on commit.
        b.j.a.d_2 f = getChildFragmentManager().a(R.id.mainContainerId);
        if (f!=null) {
            Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment() not null  ");
            // Switches only when f is an IntroductionFragment; a null f or any other fragment
            // leaves the screen as it is.
            if (f instanceof IntroductionFragment) {
                Log.v(MainContainerFragment.class.getName(), "changeToAuthenticateFragment() instance of authenticate fragment ");
                 o fragmentTransaction = getChildFragmentManager().a();
                 fragmentTransaction.b(R.id.mainContainerId, new AuthenticationFragment(), "AUTHEN");
                 fragmentTransaction.a((String) null);
                 fragmentTransaction.a();
            }
        }
    }

    public void showIntroductionFragment(){
        Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment()  ");
        b.j.a.d_2 f = getChildFragmentManager().a(R.id.mainContainerId);
        if (f!=null) {
            Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment() not null  ");
            // Replaces only an AuthenticationFragment; an empty container or an introduction
            // screen stays unchanged.
            if (f instanceof AuthenticationFragment) {
                Log.v(MainContainerFragment.class.getName(), "changeToIntroductionFragment() instance of authenticate fragment ");
                o fragmentTransaction = getChildFragmentManager().a();
                fragmentTransaction.b(R.id.mainContainerId, new IntroductionFragment(), "INTRO");
                fragmentTransaction.a((String) null);
                fragmentTransaction.a();

            }

        }
    }

    public boolean isAuthenticationFragmentShown() {
        b.j.a.d_2 fragment = getChildFragmentManager().a(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            return true;
        }
        return false;
    }

    public  void showProgressBar() {
        b.j.a.d_2 fragment = getChildFragmentManager().a(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            AuthenticationFragment authFragment = (AuthenticationFragment) fragment;
            // The AuthenticationFragment's view must already exist, since progressBar is assigned
            // only in its onCreateView.
            authFragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public  void hideProgressBar() {
        b.j.a.d_2 fragment = getChildFragmentManager().a(R.id.mainContainerId);
        if (fragment != null && (fragment instanceof AuthenticationFragment)) {
            AuthenticationFragment authFragment = (AuthenticationFragment) fragment;
            // INVISIBLE keeps the bar's space in the layout, unlike GONE.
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

        // This runs on every view creation, so each recreated view commits a fresh
        // IntroductionFragment under the tag "setting_fragment".
        IntroductionFragment settingsFragment = new IntroductionFragment();
        o fragmentTransaction = getChildFragmentManager().a();

        fragmentTransaction.b(R.id.mainContainerId, settingsFragment,
                "setting_fragment");

        fragmentTransaction.a((String) null);
        fragmentTransaction.a();
        return viewRoot;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
