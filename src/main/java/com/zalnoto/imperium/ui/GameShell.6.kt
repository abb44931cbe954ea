package com.zalnoto.imperium.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import java.util.Locale

// Resource pill: tinted icon badge followed by an upper-cased label and a value.
@Composable
private fun ResPill(icon:String,label:String,value:String,color:Color,modifier:Modifier=Modifier) = Row(modifier.clip(RoundedCornerShape(10.dp)).background(Si.well).border(1.dp,Si.lineSoft,RoundedCornerShape(10.dp)).padding(horizontal=9.dp,vertical=5.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.Start){
    // The badge uses the same color twice: a 14% alpha circle behind the fully tinted 14dp icon.
    Box(Modifier.size(24.dp).clip(CircleShape).background(color.copy(alpha=.14f)),contentAlignment=Alignment.Center){SiIcon(icon,size=14.dp,tint=color)}
    // The fixed locale makes the label's casing the same on every device; under a Turkish default
    // locale, for example, "i" would become a dotted "İ". Both label and value are held to one
    // line, so long text is cut rather than making the pill taller.
    Spacer(Modifier.width(7.dp)); Column(verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){Text(label.uppercase(Locale.GERMANY),maxLines=1,style=SiType.label.copy(fontSize=8.5.sp,letterSpacing=.4.sp));Text(value,maxLines=1,style=SiType.num.copy(fontSize=13.sp))}
}

// Formats a coordinate as "<row letter>:x:z", with y mapped to a letter A..Z.
fun coordLabel(x:Int,y:Int,z:Int)=(('A'+(y-1).coerceIn(0,25)))+":$x:$z"
