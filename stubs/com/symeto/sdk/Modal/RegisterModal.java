// Stand-in: the symeto SDK's registration reply, named as the crash-log upload's response type.
package com.symeto.sdk.Modal;

public class RegisterModal {
}
