package com.ralnerex.android.persist;
