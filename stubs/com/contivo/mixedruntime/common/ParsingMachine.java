// Stand-in for the runtime class ParsingMachine: only its MachineFinder type is named here.
package com.contivo.mixedruntime.common;

import java.io.Serializable;

public class ParsingMachine {
    public interface MachineFinder extends Serializable {
    }
}
