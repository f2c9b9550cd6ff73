package com.dalletia.peijia.passenger.user;

import android.support.v4.app.Fragment;

/**
 * The second registration step; ActivityMain only keeps a field of this type, nothing opens it.
 */
public class Register2 extends Fragment {
}
