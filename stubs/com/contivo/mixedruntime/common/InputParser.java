// Stand-in for the runtime interface InputParser: what the input blocks read from the parser.
package com.contivo.mixedruntime.common;

public interface InputParser {
    String getCurrNodeName();

    String getCurrText();
}
