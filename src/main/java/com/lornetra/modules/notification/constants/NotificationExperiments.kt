package com.lornetra.modules.notification.constants
