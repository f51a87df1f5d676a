package com.prirador.tesseract
