// Stand-in for firebase-database's DatabaseError: the in-process store never cancels a listener,
// so this only exists as the onCancelled parameter type.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
