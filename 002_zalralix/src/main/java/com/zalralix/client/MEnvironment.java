package com.zalralix.client;
public class MEnvironment extends MDialogEnvironment { public enum DuringCallBackType {A} }
