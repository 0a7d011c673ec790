package com.tortavik.lens.database
