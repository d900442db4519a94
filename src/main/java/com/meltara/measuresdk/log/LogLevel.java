package com.meltara.measuresdk.log;

public enum LogLevel {
	D, E
}
