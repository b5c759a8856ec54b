/*
 * Reports a first install once per app data and logs whether a messaging token exists.
 * fireInstall() reads the "isFirst" preference, which defaults to true. On the first run it clears
 * the preference and pushes "1" as a new child under "installs", so the number of children counts
 * installs.
 */
package ValvoVel;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import shortroid.com.shortroid.ShortRoidPreferences.ShortRoidPreferences;

public class InstallCounter {

    Context context;
    DatabaseReference myRef;
    ShortRoidPreferences sharedPreferences;
    Boolean isFirstTime = true;

    public InstallCounter(Context context) {
        this.context = context;
    }

    public void fireInstall(){
        sharedPreferences = new ShortRoidPreferences(context);
        isFirstTime = sharedPreferences.getPrefBoolean("isFirst",true);
        if(isFirstTime){
            // The flag is cleared before the push, so later calls never push again.
            sharedPreferences.setPrefBoolean("isFirst",false);
            myRef  = FirebaseDatabase.getInstance().getReference("installs") ;
            myRef.push().setValue("1");
        }

        // This runs on every call, but only whether the token is present is logged.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v("FirebaseToken","token "+(token != null ? "available" : "null"));

    }

}
