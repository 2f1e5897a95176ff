package authentic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvitec.authentic.MainActivity;
import com.ralvitec.authentic.R;

/**
 * Authentication screen with a progress bar.
 * Activities that contain this fragment must implement the
 * {@link AuthenticationFragment.OnFragmentInteractionListener} interface.
 */
public class AuthenticationFragment extends androidx.fragment.app.Fragment {

    ProgressBar progressBar;


    public AuthenticationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a MainActivity; otherwise this cast throws ClassCastException before
        // the listener check runs.
        MainActivity mainActivity = (MainActivity) context;
        // A MainActivity that does not implement OnFragmentInteractionListener fails attach with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void onFragmentVisibilityChanged(boolean visible){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(AuthenticationFragment.class.getName(), "authentivation fragment onCreateView() ");
        // Inflate the layout for this fragment
        View viewRoot =  inflater.inflate(R.layout.fragment_authentication, container, false);
        // Here and not in onAttach: a fragment restored after rotation attaches before
        // MainActivity has found its back button.
        ((MainActivity) getActivity()).backButton.setVisibility(View.VISIBLE);
        // progressBar stays null until the view is created, and MainContainerFragment's show and
        // hide methods rely on it.
        progressBar = viewRoot.findViewById(R.id.progressBar2);
        return viewRoot;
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


    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface OnFragmentInteractionListener {
    }


}
