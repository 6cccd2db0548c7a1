/*
 * Platform fragment that shows the phone-confirmation header. It inflates header_acc_kit and sets
 * its title text; addFragment only stores the fragment it is given.
 */
package br.com.evtetix.passenger.drivermachine;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HeaderFragment extends Fragment {

    Fragment customFragment;
    View fragmentView;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.header_acc_kit, container, false);

        TextView txtHeader = fragmentView.findViewById(R.id.txtHeader);
        TextView txtHeaderMessage = fragmentView.findViewById(R.id.txtHeaderMessage);

        txtHeader.setText(R.string.confirmarTelefone);

        return fragmentView;
    }

    public void addFragment(Fragment f){
        this.customFragment = f;
    }
}
