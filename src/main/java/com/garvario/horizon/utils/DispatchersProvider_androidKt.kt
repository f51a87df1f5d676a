package com.garvario.horizon.utils
