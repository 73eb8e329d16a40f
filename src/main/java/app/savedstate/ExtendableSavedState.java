/*
 * Saved view state that carries a map from string keys to Bundles alongside the parent's state.
 * writeToParcel writes the entry count, then all keys as one string array, then the Bundles as one
 * typed array, and the private parcel constructor reads them back in that order, pairing keys with
 * values by index.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

  public final SimpleArrayMap<String, Bundle> states;

  /**
   * The ClassLoaderCreator overload passes its loader to the superclass for reading the saved
   * super state; the plain overload passes null.
   */
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      return new ExtendableSavedState(in, null);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
      return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
  };

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states=" + states + "}";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    final int N = states.size();
    out.writeInt(N);
    String[] keys = new String[N];
    Bundle[] values = new Bundle[N];
    for (int i = 0; i < N; i++) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(values, 0);
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    // The count is read first so both arrays are sized to exactly what was written, which
    // readStringArray and readTypedArray need.
    final int N = in.readInt();
    final String[] keys = new String[N];
    in.readStringArray(keys);
    final Bundle[] values = new Bundle[N];
      in.readTypedArray(values, Bundle.CREATOR);

    states = new SimpleArrayMap<>(N);
    for (int i = 0; i < N; i++) {
      states.put(keys[i], values[i]);
    }
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    // Starts with an empty map; callers add entries through the public states field.
    states = new SimpleArrayMap<>();
  }
}
