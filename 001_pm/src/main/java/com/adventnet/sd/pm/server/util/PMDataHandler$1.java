/*
 * Empty package-private class with no fields, methods or state.
 */
package com.adventnet.sd.pm.server.util;

class PMDataHandler$1
{
}
