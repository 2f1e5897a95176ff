/*
 * Shows the introduction page and links its two buttons to the next steps. onAttach keeps the host
 * as a MainActivity. The authenticate button hands control back to that activity to switch pages.
 * The tutorial button starts VideoActivity with a video address passed as an extra.
 */
package authentic.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvitec.authentic.MainActivity;
import com.ralvitec.authentic.R;
import com.ralvitec.authentic.VideoActivity;

/**
 * Introduction screen with buttons to start authentication and to play the tutorial video.
 */
public class IntroductionFragment extends androidx.fragment.app.Fragment {
    Button authenticateButton;
    Button tutorialButton;
    public MainActivity mainActivity;


    public IntroductionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any host that is not a MainActivity; the
        // authenticate listener uses this field, so it must be set before the view can be clicked,
        // which onAttach preceding onCreateView ensures.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(IntroductionFragment.class.getName(), "Introduction fragment onCreateView() ");
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_introduction, container, false);
        authenticateButton = viewRoot.findViewById(R.id.button2);
        authenticateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The back button is shown before switching, matching what
                // AuthenticationFragment.onCreateView does.
                mainActivity.backButton.setVisibility(View.VISIBLE);
                // The page swap itself is left to MainActivity, so this fragment holds no
                // reference to the container that hosts it.
                mainActivity.displayAuthenticationFragment();
            }
        });

        tutorialButton = viewRoot.findViewById(R.id.button4);

        tutorialButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), VideoActivity.class);
                // The address travels as a string extra under the key "VIDEOLINK", so whatever
                // reads it in VideoActivity must use the same key.
                i.putExtra("VIDEOLINK", "http://videos.example/UploadImage/ARR_Tutorial.mp4");
                startActivity(i);
            }
        });

        return viewRoot;
    }
}
