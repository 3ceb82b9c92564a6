// Stand-in for the runtime class ConverterImpl: only built here.
package com.contivo.mixedruntime.common;

public class ConverterImpl {
}
