/*
 * A ClassCastException whose message puts the given class into MESSAGE's placeholder.
 */
package com.velrerio.challenge.base

class NotImplementedInterfaceException(clazz: Class<*>) :
    ClassCastException(String.format(MESSAGE, clazz)) {

    companion object {
        private var MESSAGE = "You need to implement %s"
    }
}
