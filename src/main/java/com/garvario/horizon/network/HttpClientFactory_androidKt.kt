package com.garvario.horizon.network
