/*
 * Carries one authorization request's fixed inputs (code challenge, client id, stitching id,
 * scopes) plus mutable lifecycle flags and a stop counter through an Android Parcel. writeToParcel
 * and the private Parcel constructor must stay in step. The order is three strings, a string list,
 * a five-element boolean array, then an int, read back in exactly that order. CREATOR is what the
 * platform uses to rebuild the object.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one authorization request, passed to AuthActivity under the "AuthRequest" extra and
 * kept across its restarts.
 */
public final class AuthRequestState implements Parcelable {
    public final String codeChallenge;
    public final String clientId;
    public final String stitchingId;
    public final List scopes;
    public boolean authorizationStarted;
    public boolean stopped;
    public boolean newIntentReceived;
    public boolean cancelled;
    public boolean backPressed;
    public Integer stopCount = 0;

    public AuthRequestState(String codeChallenge, String clientId, String stitchingId, List scopes) {
        this.codeChallenge = codeChallenge;
        this.clientId = clientId;
        this.stitchingId = stitchingId;
        this.scopes = scopes;
    }

    private AuthRequestState(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.createStringArrayList());
        // The array length must equal the five flags written by writeToParcel, because
        // readBooleanArray requires the stored length to match. Indexes 0 to 4 follow the write
        // order.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        authorizationStarted = flags[0];
        stopped = flags[1];
        newIntentReceived = flags[2];
        cancelled = flags[3];
        backPressed = flags[4];
        stopCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeChallenge);
        dest.writeString(clientId);
        dest.writeString(stitchingId);
        // The list is copied into an ArrayList of String because writeStringList takes a
        // List<String>. A null scopes list is written as null, and createStringArrayList then
        // gives null on read.
        dest.writeStringList(scopes == null ? null : new ArrayList<String>(scopes));
        dest.writeBooleanArray(new boolean[]{authorizationStarted, stopped, newIntentReceived, cancelled, backPressed});
        dest.writeInt(stopCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthRequestState> CREATOR = new Creator<AuthRequestState>() {
        @Override
        public AuthRequestState createFromParcel(Parcel in) {
            return new AuthRequestState(in);
        }

        @Override
        public AuthRequestState[] newArray(int size) {
            return new AuthRequestState[size];
        }
    };
}
