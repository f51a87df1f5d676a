// Stand-in: the Ixtelin core's base type of a plugin's database.
package com.ixtelin.androidsdk.core.datahandler.databases;

public abstract class IxtelinBaseSQLiteWrapper {
}
