package com.zalralix.client;
public class MDialogEnvironment {}
