package com.prirador.loginpage.util
